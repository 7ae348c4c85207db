/*
 * Lazy singleton that reads the rules file from assets once, on the first getRules call, and
 * returns the same cached list on every later call.
 */
package com.minetro.channel.rule;

import com.minetro.common.AppConfig;
import com.minetro.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// 规则表：assets 中的 rules.txt，每行 "名称,类型,键,播放方式,播放参数"，首次使用时读取
public class RuleRegistry {
    public static final String RULES_FILE = "rules.txt";
    private static RuleRegistry instance;
    private List<Rule> rules;

    public static RuleRegistry getInstance() {
        if (instance == null) {
            instance = new RuleRegistry();
        }
        return instance;
    }

    public List<Rule> getRules() {
        // The list is assigned before reading starts, so even a failed read leaves a non-null,
        // possibly partial list, and the file is never read again.
        if (rules == null) {
            rules = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        AppConfig.appContext.getAssets().open(RULES_FILE), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The limit of 5 keeps any further commas inside playParam; lines with fewer
                    // than five fields are skipped.
                    String[] parts = line.split(",", 5);
                    if (parts.length == 5) {
                        // A non-numeric type or play option throws here, which ends reading at
                        // that line; rules added before it are kept.
                        rules.add(new Rule(parts[0], Integer.parseInt(parts[1]), parts[2],
                                Integer.parseInt(parts[3]), parts[4]));
                    }
                }
                reader.close();
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        }
        return rules;
    }
}
