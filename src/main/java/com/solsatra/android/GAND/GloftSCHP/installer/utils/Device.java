/*
 * Gathers the phone's telephony identity, operator, SIM, country and roaming details, plus the
 * WebView user agent, once at construction into read-only fields. Operator names are
 * percent-encoded for URL use, a missing line number becomes "00", and createUniqueCode draws a
 * random four-digit number. The getters only return these stored values, the fixed strings, or
 * Build fields.
 */
package com.solsatra.android.GAND.GloftSCHP.installer.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.Random;

public class Device {
	public static final int SMS_UNLOCK_KEY = 53412;
	private String IMEI;
	private String userAgent;
	private String networkOperator;
	private String networkOperatorName;
	private String simOperator;
	private String simOperatorName;
	private String lineNum;
	private String networkCountryIso;
	private String simCountryIso;
	private boolean isRoaming;
	private static WebView wb = null;
	private Carrier carrier;
	private final String profileType="4";
	private final String demoCode="SCHP";
	private final String SMS_FORMAT_VERSION="V007";
	private final String SMS_FORMAT_UNLOCK_WORD="UNLOCK";
	private final int MAX_UNLOCK_CODE=9999;
	private final int MIN_UNLOCK_CODE=1111;

	public Device(){
		IMEI=null;
		userAgent=null;
		networkOperator=null;
		networkOperatorName=null;
		simOperator=null;
		simOperatorName=null;
		lineNum=null;
		networkCountryIso=null;
		simCountryIso=null;
		InitDeviceValues();
	}
	private void InitDeviceValues(){
//		IMEI
		TelephonyManager mDeviceInfo=(TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		IMEI=mDeviceInfo.getDeviceId();
		
//		Network Operator
		networkOperator=mDeviceInfo.getNetworkOperator();
	
//		Network Operator Name
		networkOperatorName=mDeviceInfo.getNetworkOperatorName();
		// Encoded so the name can go straight into a URL query.
		networkOperatorName=ValidateStringforURL(networkOperatorName);
		
//		SIM Operator code
		simOperator=mDeviceInfo.getSimOperator();
		
//		SIM Operator Name
		simOperatorName=mDeviceInfo.getSimOperatorName();
		simOperatorName=ValidateStringforURL(simOperatorName);
		
//		Phone Number
		lineNum=mDeviceInfo.getLine1Number();	
		// Because of this, getLineNumber never returns null.
		if(null==lineNum) lineNum="00";
		
//		Network Country ISO. 
		networkCountryIso= mDeviceInfo.getNetworkCountryIso();
	
//		SIM Country ISO.
		simCountryIso= mDeviceInfo.getSimCountryIso();
		
//		If true the network is roaming
		isRoaming=mDeviceInfo.isNetworkRoaming();
		
//		UserAgent
		if(null==wb) wb=new WebView(SUtils.getContext());
		// The static WebView is created once and reused by every later Device, so the user agent
		// always comes from the same instance.
		userAgent=wb.getSettings().getUserAgentString();

		carrier=new Carrier();
	}
	
	/**
	 * Replaces each space with %20 and then each & with %26; for example "A & B" becomes
	 * "A%20%26%20B". Neither character is special in a regex, so replaceAll acts literally, and
	 * all other characters stay as they are.
	 */
	private String ValidateStringforURL(final String input){
		String output = input;
		if(input.contains(" ")) {
			output=input.replaceAll(" ", "%20");
		}
		
		if (output.contains("&")) {
			output=output.replaceAll("&", "%26");
		}
		return output;
	}
	
	public String getIMEI(){
		return IMEI;
	}
	
	public String getUserAgent(){
		return userAgent;
	}
	
	public String getNetworkOperator(){
		return networkOperator;
	}
	
	public String getNetworkOperatorName(){
		return networkOperatorName;
	}
	
	public String getSimOperator(){
		return simOperator;
	}
	
	public String getSimOperatorName(){
		return simOperatorName;
	}
	
	public String getLineNumber(){
		return lineNum;
	}
	
	public String getNetworkCountryIso(){
		return networkCountryIso;
	}
	
	public String getSimCountryIso(){
		return simCountryIso;
	}
	
	public String getPhoneModel(){
		return Build.MODEL;
	}
	
	public String getDevice(){
		return Build.DEVICE;
	}
	
	public String getDemoCode(){
		return demoCode;
	}
	
	public String getFormatUnlockWord(){
		return SMS_FORMAT_UNLOCK_WORD;
	}
	
	public String getFormatVersion(){
		return SMS_FORMAT_VERSION;
	}
	
	public boolean getIsRoaming(){
		return isRoaming;
	}
	
	public Carrier getCarrier(){
		return carrier;
	}
	
	public String getProfileType(){
		return profileType;
	}
	
	public int createUniqueCode(){
		Random r = new Random();
		double rand = r.nextDouble();
		// The range is 9999 - 1111 + 1 = 8889. nextDouble is in [0,1), so the result runs from
		// 1111 to 9999; for example 0.5 gives (int)4444.5 + 1111 = 5555.
		int ranges=(MAX_UNLOCK_CODE - MIN_UNLOCK_CODE) + 1;
		int randomNumber = (int)(rand * ranges) + MIN_UNLOCK_CODE;

		return randomNumber;
	}

}
