/*
 * Walks each nested class of the two libraries' R classes, except attr and styleable, by
 * reflection. It matches every public constant against the field of the same name in the app's
 * com.garmetro.jktt.R nested class of the same simple name, then checks the total of constants
 * compared.
 */
package com.garmetro.mylibrary;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * The hand-written R classes of the two libraries must name the ids aapt gives the app.
 */
public class PinnedIdsTest {

    @Test
    public void handWrittenIdsEqualGeneratedOnes() throws Exception {
        int checked = check(com.garmetro.mylibrary.R.class) + check(com.garmetro.yblayout.R.class);
        // A fixed total of 40 means adding or removing a constant in either library changes the
        // count and fails here, even if every value matches.
        assertEquals(40, checked);
    }

    private int check(Class<?> handWritten) throws Exception {
        int checked = 0;
        for (Class<?> type : handWritten.getClasses()) {
            if (type.getSimpleName().equals("attr") || type.getSimpleName().equals("styleable")) {
                continue;
            }
            // Class.forName throws if the app has no nested class of that name, and getField
            // throws if the field is absent, so a missing id fails the test as well.
            Class<?> generated = Class.forName("com.garmetro.jktt.R$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                assertEquals(type.getSimpleName() + "." + field.getName(),
                        field.getInt(null), generated.getField(field.getName()).getInt(null));
                checked++;
            }
        }
        return checked;
    }
}
