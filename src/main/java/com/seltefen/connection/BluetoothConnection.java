package com.seltefen.connection;

public class BluetoothConnection extends Connection {

	private String address;
	/**
	 * Never updated, so getStatusText() always returns "Status".
	 */
	private String status = "Status";
	
	public BluetoothConnection(String name, int icon, String addr){
		// 1 is the Bluetooth type code that the settings screen checks; the constructor's icon
		// argument is passed on second.
		super(1, icon);
		this.name = name;
		this.address = addr;
		
	}
	
	@Override
	public String getDetails() {
		return address;
	}


	
	@Override
	public String getStatusText() {
		return status;
	}

	public String getDeviceAddress() {
		return address;
	}



}
