/*
 * Holds a purchase's transaction token, raw purchase data and signature; only the token has a
 * getter.
 */
package com.evtavio.elmedor.appstore;

public class InAppStoreReceipt
{
	String _transaction;
	String _data; 
	String _signature;
	
	public InAppStoreReceipt(String transaction, String data, String signature)
	{
		_transaction = transaction;
		_data = data; 
		_signature = signature;
	}

	public String getTransaction()
	{
		return _transaction;
	}
}
