/*
 * Gson exclusion rule built either from one class to skip or from field names to skip; the other
 * criterion stays null and matches nothing.
 */
package com.prilero.androidshared.builder;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

public class MMSerializerDeserializerInclusionStrategy implements ExclusionStrategy {

    private Class<?>  	typeToSkip;
    private List<String> fieldNames;
    
    public MMSerializerDeserializerInclusionStrategy(List<String> fieldNames_) {
    	fieldNames = fieldNames_;
    }
    
    public MMSerializerDeserializerInclusionStrategy(Class<?> skipClass) {      
      this.typeToSkip = skipClass;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
      // This is an identity check, so subclasses of typeToSkip are not skipped.
      return (clazz == typeToSkip);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
     // Names match fields of any class.
     return fieldNames != null && fieldNames.contains(f.getName());
    }   
  }
