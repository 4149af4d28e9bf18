package com.brimemex.pockethelper.zone.store.bean.compare;

import com.brimemex.pockethelper.zone.store.bean.infobox.IconBean;

/** 对比页的图标，与信息框的图标同样的字段 */
public class HeroCompareIconBean extends IconBean {
}
