// Stand-in for the Tencent IM SDK (com.tencent.TIMElemType): the kind of a message element.
package com.tencent;

public enum TIMElemType {
    Invalid,
    Text,
    Custom
}
