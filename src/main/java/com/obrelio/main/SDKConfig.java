/*
 * Process-wide holder for the merchant code, key and race flag. ObreLio.Initialize writes them,
 * and payOrderRequest, orderCheck and WebviewActivity read them. The code and key start empty and
 * race mode starts off.
 */
package com.obrelio.main;

public class SDKConfig {
	private String scode = "";
	private String key = "";
	private boolean isRace = false;
	
	private static SDKConfig instance=null;
	private SDKConfig(){
		scode="";
		key="";
		isRace=false;
	}
	public static SDKConfig getInstance(){
		if(instance==null){
			synchronized(SDKConfig.class){
				if(instance==null){
					instance=new SDKConfig();
				}
			}
		}
		return instance;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
		
	}
	
	public String getScode() {
		return scode;
	}
	public void setScode(String scode) {
		this.scode = scode;
	}
	
	public boolean getIsRace(){
		return this.isRace;
	}
	public void setIsRace(boolean isRace){
		this.isRace=isRace;
	}
}
