/*
 * Greeting text wrapped as a profile with show type 4094; ProfileAdapter builds it itself and
 * shows it first.
 */
package com.sellarel.profile.base;

/**
 * 问候语，也是一个Profile的类型.
 */
public class GreetingsProfile extends Profile {

    // 只是对外展示的问候语
    protected String des;

    public GreetingsProfile(String profileDes) {
        this.des = profileDes;
        showType = 4094;
    }

    /**
     * 获取对外展示的文字的问候语.
     *
     * @return 对外展示
     */
    public String getGreetDes() {
        return des;
    }
}
