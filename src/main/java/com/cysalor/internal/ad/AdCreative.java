/*
 * Holds the shared data of one ad creative (type, id, container id, close delay and raw text)
 * through plain getters and setters, while each subclass supplies preparation, an ad type id and a
 * parser class. The static findCreativeParserClass finds a parser class by reflection over a
 * creative class's public methods, without needing an instance.
 */
package com.cysalor.internal.ad;

import android.content.Context;

import com.cysalor.internal.parser.CreativeParser;
import com.cysalor.internal.parser.ParseResult;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public abstract class AdCreative <P extends CreativeParser> implements ParseResult, Serializable {

    private String type;
    private String creativeId;
    private int containerId;
    private long closeDelay;
    private String rawData;
    public abstract boolean prepare(Context context);
    protected abstract Class<? extends CreativeParser> getParser();

    public int getContainerId() {
        return containerId;
    }

    public String getCreativeId() {
        // Callers never see a null id, because an unset id comes back as an empty string.
        return creativeId == null ? "" : creativeId;
    }

    public long getCloseDelay() {
        return closeDelay;
    }

    public String getType() {
        return type;
    }

    public String getRawData() { return rawData; }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setCloseDelay(long closeDelay) {
        this.closeDelay = closeDelay;
    }

    public void setRawData(String rawData) { this.rawData = rawData; }

    public void addRawData(String text) {
        // Each call appends on a new line, so setRawData("a") followed by addRawData("b") leaves a
        // and b separated by a newline.
        this.rawData += "\n" + text;
    }

    public abstract int getAdTypeId();

    /**
     * Returns the first qualifying method found. A method qualifies if it is a public instance
     * method whose generic return type has exactly one wildcard argument with a single upper bound
     * that is a CreativeParser subtype. Returns null when no method matches. getMethods returns
     * methods in no fixed order, so the result is only predictable when exactly one method
     * qualifies.
     */
    public static Class<? extends CreativeParser> findCreativeParserClass(Class<? extends AdCreative> adCreativeClass) {
        try {
            for (Method method : adCreativeClass.getMethods()) {
                Type genericReturnType = method.getGenericReturnType();
                if (genericReturnType == null) {
                    continue;
                }
                if (!(genericReturnType instanceof ParameterizedType)) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Type[] typeArguments = ((ParameterizedType) genericReturnType).getActualTypeArguments();
                if (typeArguments.length == 1 && (typeArguments[0] instanceof WildcardType)) {
                    Type[] bounds = ((WildcardType) typeArguments[0]).getUpperBounds();
                    if (bounds.length == 1) {
                        // If the bound is not a plain Class, this cast throws, and the catch below
                        // ends the whole scan with null.
                        Class<?> clazz = (Class<?>) bounds[0];
                        if (CreativeParser.class.isAssignableFrom(clazz))
                            return (Class<? extends CreativeParser>) clazz;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
