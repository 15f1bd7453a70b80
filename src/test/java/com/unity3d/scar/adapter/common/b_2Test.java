package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ads.AdInfo;

public class b_2Test {

    private static void check(b_2 error, c_2 code, String message, Object... args) {
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
        assertArrayEquals(args, error.getArgs());
        assertEquals("GMA", error.getDomain());
    }

    @Test
    public void eachFactoryGivesItsCodeAndMessage() {
        AdInfo info = new AdInfo("level_end", "unit-1");
        String notLoaded = "Cannot show ad that is not loaded for placement level_end";
        check(b_2.a(info), c_2.AD_NOT_LOADED_ERROR, notLoaded, "level_end", "unit-1", notLoaded);
        check(b_2.b("gma"), c_2.SCAR_UNSUPPORTED, null, "gma");
        check(b_2.c(info, "load"), c_2.INTERNAL_LOAD_ERROR, "load", "level_end", "unit-1", "load");
        check(b_2.d(info, "show"), c_2.INTERNAL_SHOW_ERROR, "show", "level_end", "unit-1", "show");
        check(b_2.e("signals"), c_2.INTERNAL_SIGNALS_ERROR, "signals", "signals");
        check(b_2.f("p", "u", "none"), c_2.NO_AD_ERROR, "none", "p", "u", "none");
    }
}
