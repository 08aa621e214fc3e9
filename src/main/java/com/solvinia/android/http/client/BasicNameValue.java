/*
 * Mutable name and text pair usable as a Part, where getValue hands back the stored content
 * string.
 */
package com.solvinia.android.http.client;

import com.solvinia.android.http.entity.Part;

public class BasicNameValue implements Part {

    private String name;
    
    
    private String value;

    
    @Override
    public Object getValue() {
        // Delegates to getContent, so both return the same string, which stays null until
        // setContent is called.
        return getContent();
    }

    
    public String getContent() {
        return value;
    }

    
    @Override
    public String getName() {
        return name;
    }

    
    @Override
    public void setContent(String content) {
        this.value = content;
    }

    
    @Override
    public void setName(String name) {
        this.name = name;
    }
}
