/*
 * Checks that Reflection passes a missing class along as null: findMethod on a null class and
 * invokeAs with a null method give null too, instead of throwing.
 */
package dev.polaroid.mail.item.provider;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ReflectionTest {

    @Test
    void aMissingClassGivesNullAllTheWayDown() {
        Class<?> missing = Reflection.findClass("dev.lone.itemsadder.api.NoSuchStack");
        assertNull(missing);
        assertNull(Reflection.findMethod(missing, "getInstance", String.class));
        assertNull(Reflection.invokeAs(String.class, Reflection.findMethod(missing, "getNamespacedID"), null));
    }
}
