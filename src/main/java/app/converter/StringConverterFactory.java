package app.converter;

import fc.ae_2;

import fn.e_2;
import fn.m_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class StringConverterFactory extends e_2.a_2 {
    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    /**
     * Ignores type and annotations, so this factory supplies a converter for every response type.
     * Each body is returned as value.g().
     */
    @Override
    public e_2<ae_2, ?> a(Type type, Annotation[] annotations, m_2 retrofit) {
        return new e_2<ae_2, String>() {
            @Override
            public String a(ae_2 value) throws IOException {
                return value.g();
            }
        };
    }
}
