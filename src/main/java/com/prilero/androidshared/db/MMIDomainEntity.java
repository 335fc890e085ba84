package com.prilero.androidshared.db;

/**
 * 
 * All the db4o models which needs to be stored must have to implement {@link MMIDomainEntity}.
 *
 * @param <T>
 */
public interface MMIDomainEntity<T>{
	
}
