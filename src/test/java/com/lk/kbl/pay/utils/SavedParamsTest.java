package com.lk.kbl.pay.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.beans.Grid;
import com.lk.kbl.pay.tool.GSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of GetOrSavepramas and GSONUtils. */
@RunWith(RobolectricTestRunner.class)
public class SavedParamsTest {

    @Test
    public void passwordIsKeptOnlyWhenRememberedAndAutoLoginImpliesRemember() {
        MApplication app = MApplication.mApplicationContext;
        assertArrayEquals(new Object[]{"", "", false, false}, GetOrSavepramas.getMsg(app));
        GetOrSavepramas.save(app, "13800138000", "123456", false, false);
        assertArrayEquals(new Object[]{"13800138000", "", false, false}, GetOrSavepramas.getMsg(app));
        GetOrSavepramas.save(app, "13800138000", "123456", true, false);
        assertArrayEquals(new Object[]{"13800138000", "123456", true, false}, GetOrSavepramas.getMsg(app));
        GetOrSavepramas.save(app, "13800138000", "123456", false, true);
        assertArrayEquals(new Object[]{"13800138000", "123456", true, true}, GetOrSavepramas.getMsg(app));
    }

    @Test
    public void badJsonGivesNull() {
        assertNull(GSONUtils.parseJson(Grid.class, "{not json"));
    }
}
