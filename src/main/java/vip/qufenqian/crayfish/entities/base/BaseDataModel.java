package vip.qufenqian.crayfish.entities.base;

import vip.qfq.component.storage.QfqBaseDataModel;

/**
 * A server answer: statuscode 0 is success.
 */
public class BaseDataModel<T> extends QfqBaseDataModel<T> {
    public int statuscode;
}
