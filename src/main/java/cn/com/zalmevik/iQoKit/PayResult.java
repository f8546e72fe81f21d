/*
 * Pulls resultStatus and result out of a payment answer shaped key={value};key={value}, each null
 * when its key is absent or the raw string is null.
 */
package cn.com.zalmevik.iQoKit;

/**
 * Alipay's answer "resultStatus={..};memo={..};result={..}" split into its parts.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		if (content == null)
			return null;
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0)
			return null;
		start += prefix.length();
		// A value ends at the first "};" after it, else at the last "}":
		// "resultStatus={7};memo={};result={x}" gives "7" and "x".
		int end = content.indexOf("};", start);
		if (end < 0)
			end = content.lastIndexOf("}");
		return end < start ? null : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
