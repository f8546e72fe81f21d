/*
 * Plain data holder with one int and three string fields, no logic.
 */
package cn.com.zalmevik.iQoKit;

class AuthorizeMessage {
	public int servicetype;
	public String type;
	public String result;
	public String message;
	public AuthorizeMessage() {
	}
}
