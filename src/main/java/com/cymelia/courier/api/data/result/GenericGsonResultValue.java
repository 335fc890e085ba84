/*
 * Generic holder for a response whose payload is nested as result.value.
 */
package com.cymelia.courier.api.data.result;

public class GenericGsonResultValue<T>{

    public Result<T> result;


    public static class Result<T>{

        public T value;
    }
}
