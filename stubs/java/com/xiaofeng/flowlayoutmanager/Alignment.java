// Stand-in for xiaofeng FlowLayoutManager's Alignment (com.xiaofeng.flowlayoutmanager): where a row's items sit.
package com.xiaofeng.flowlayoutmanager;

public enum Alignment { LEFT, RIGHT, CENTER }
