/*
 * Checks under Robolectric that the integer constants in ResourceIds and Resources2 point at
 * packaged resources with the expected entry names. It also reads a few of those resources as
 * their typed values, so a constant that points at a resource of the wrong type fails. All checks
 * run in one test, and the first failure stops the rest.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.seltefen.util.Resources2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written id tables must resolve to the packaged resources of the same names. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTablesTest {

    @Test
    public void tableNumbersResolveToResourcesOfTheSameName() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Compares type and entry name together, so a number that points at a resource of the same
        // name but another type would fail here.
        assertEquals("string/wwnetwork_loading", res.getResourceTypeName(ResourceIds.StringIds.wwnetwork_loading) + "/" + res.getResourceEntryName(ResourceIds.StringIds.wwnetwork_loading));
        assertEquals("wwnetwork_loading", res.getResourceEntryName(Resources2.Strings.wwnetwork_loading));
        // Entry names only; each of these lines fails if the constant points at a different name
        // or at no resource at all.
        assertEquals("hudInfoLayoutValuePos", res.getResourceEntryName(ResourceIds.Ids.hudInfoLayoutValuePos));
        assertEquals("activity_hudinfo", res.getResourceEntryName(ResourceIds.LayoutResources.activity_hudinfo));
        assertEquals("rtept_manager", res.getResourceEntryName(ResourceIds.IdResources.rtept_manager));
        assertEquals("btn_checkbox", res.getResourceEntryName(ResourceIds.Drawable2.btn_checkbox));
        assertEquals("AppBaseTheme", res.getResourceEntryName(ResourceIds.StyleIds.AppBaseTheme));
        assertEquals("beep", res.getResourceEntryName(Resources2.Raws.beep));
        // The appid integer must hold exactly this value.
        assertEquals(19667332, res.getInteger(ResourceIds.IntegerResources.appid));
        // getBoolean throws if the id is not a boolean resource, so this also checks the type
        // behind the constant in Arrays2.
        assertTrue(res.getBoolean(Resources2.Arrays2.UnitsNautical));
        // 0xFFFFFFFF is opaque white as an int (-1), so alpha must be full as well.
        assertEquals(0xFFFFFFFF, res.getColor(ResourceIds.Color2.white, null));
        assertTrue(res.getDimension(Resources2.Dimens.text_medium) > 0);
        // Read as numbers by AppSettings.
        Float.valueOf(res.getString(ResourceIds.StringIds.DefaultOwnShipDraught));
        // Decoded as bitmaps by the compass and the instrument settings.
        assertTrue(BitmapFactory.decodeResource(res, ResourceIds.Drawable2.main_compass_needle) != null);
    }
}
