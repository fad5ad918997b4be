// Stand-in for the Tencent IM SDK (com.tencent.TIMGroupCacheInfo): a group's cached details. The stand-in
// has no groups, so none is ever handed out.
package com.tencent;

public class TIMGroupCacheInfo {
}
