/*
 * Generic holder for a response whose payload sits in one typed result field.
 */
package com.cymelia.courier.api.data.result;

public class GenericGsonResult<T>{

    public T result;
}
