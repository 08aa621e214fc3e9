package com.umeng.socialize.controller;

import com.umeng.socialize.bean.ah;
import com.umeng.socialize.controller.a.y;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the share SDK: hands out the share service of each entity, one per descriptor.
 */
public class a_2 {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService a(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new y(new ah(descriptor));
            SERVICES.put(descriptor, service);
        }
        return service;
    }
}
