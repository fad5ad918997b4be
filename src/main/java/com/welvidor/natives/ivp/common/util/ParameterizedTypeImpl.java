/*
 * Minimal ParameterizedType for building generic types at runtime, e.g. ResponseBean<User>, so
 * Gson knows the type arguments. A null owner marks a top-level type.
 */
package com.welvidor.natives.ivp.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {  
    private final Class rawType;
    private final Type[] typeArguments;
  
    public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
        this.rawType = rawType;
        // Null arguments become an empty array, so callers never get null.
        this.typeArguments = typeArguments == null ? new Type[0] : typeArguments;  
    }
  
    @Override  
    public Type[] getActualTypeArguments() {  
        return typeArguments;  
    }
  
    @Override  
    public Type getRawType() {  
        return rawType;  
    }  
  
    @Override  
    public Type getOwnerType() {  
        return null;  
    } 
    
    
}
