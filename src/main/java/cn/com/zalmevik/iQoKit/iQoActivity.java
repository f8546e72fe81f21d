package cn.com.zalmevik.iQoKit;

/**
 * The launcher activity: the kit's resident activity as the app starts it.
 */
public class iQoActivity extends iQoResidentActivity {}
