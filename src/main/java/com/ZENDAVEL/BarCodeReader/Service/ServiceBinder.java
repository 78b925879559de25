/*
 * Binder handed to local clients on bind, exposing the service instance itself through getService
 * so they can call its methods directly.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final DuplexUDPDatagramService service;
	
	public ServiceBinder(DuplexUDPDatagramService service) {
		super();
		this.service = service;
	}
    
    public DuplexUDPDatagramService getService() {
    	return service;
    }
}
