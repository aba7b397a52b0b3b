/*
 * Deprecated service subclass; its empty constructor adds nothing to BaseService.
 */
package com.pelrelio.service.test;

import com.pelrelio.base.BaseService;

@Deprecated
public class XmLoginTestService extends BaseService{
    public XmLoginTestService() {
    }

}
