package com.cymelia.courier.api.data.result;

import java.util.List;

/**
 * Gson wrapper for responses shaped as a top-level "result" list.
 */
public class GenericGsonListResult<T>{

    public List<T> result;
}
