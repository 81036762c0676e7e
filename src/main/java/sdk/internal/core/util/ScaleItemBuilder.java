package sdk.internal.core.util;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNUser;

public class ScaleItemBuilder {
    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type) {
        QNScaleItemData item = new QNScaleItemData();
        item.setType(type);
        return item;
    }

    public static QNScaleItemData createItemWithEightFlag(QNUser user, BleScaleData data, int type, boolean eight) {
        return createItem(user, data, type);
    }
}
