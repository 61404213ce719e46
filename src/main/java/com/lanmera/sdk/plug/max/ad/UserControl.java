package com.lanmera.sdk.plug.max.ad;

class UserControl{
    String oldId;
    int condition;//完成条件  1->次数
    int times; // 次数
    String timesKey;  //阶梯

    @Override
    public String toString() {
        // Only condition and times are printed. oldId and timesKey are left out.
        return "UserControl{" +
                "condition=" + condition +
                ", times=" + times +
                '}';
    }
}
