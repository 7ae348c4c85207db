/*
 * Immutable value for one parsed line of the rules file: a channel name, a type, a feature key,
 * and a play option with its parameter. It only carries the values that RuleRegistry reads and
 * does not apply anything itself.
 */
package com.minetro.channel.rule;

// 频道规则：1 锁定，2 功能键开启时锁定，3/4 名称开启时改用指定的播放方式与参数
public class Rule {
    private final String name;
    private final int type;
    private final String key;
    private final int playOption;
    private final String playParam;

    public Rule(String name, int type, String key, int playOption, String playParam) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.playOption = playOption;
        this.playParam = playParam;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getPlayOption() {
        return playOption;
    }

    public String getPlayParam() {
        return playParam;
    }
}
