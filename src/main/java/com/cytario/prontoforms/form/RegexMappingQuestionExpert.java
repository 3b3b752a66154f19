/*
 * Router that fills other questions from the capture groups of regular expressions applied to this
 * question's answer. The constructor compiles one pattern per mapping group and splits items into
 * static items with fixed values and items that need a group number. It registers every target
 * question through onReferenceQuestion. The router base calls extractAnswers on each answer change
 * to build the map of target question id to value.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.MappingItem;
import com.cytario.prontoforms.api.models.formdefinitions.RegexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.RegexMappingGroup;
import com.cytario.prontoforms.api.models.formdefinitions.RegexMappingItem;
import com.cytario.prontoforms.common.utils.LangUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexMappingQuestionExpert extends RouterQuestionExpert<RegexMapping> {

    private final List<MappingItem> mStaticMappingItems = new ArrayList<>();

    /**
     * Parallel to the mapping's groups: slot i holds the compiled pattern of group i, or null when
     * that group's regex is empty.
     */
    private final Pattern[] mPatterns;

    public RegexMappingQuestionExpert(DataRecordWrapper dataRecord, QuestionWrapper question, RegexMapping mapping) throws FormLoadException, QuestionNotFoundException {
        super(dataRecord, question, mapping);

        // 1 - Compile patterns

        List<RegexMappingGroup> groups = mapping.getGroups();
        mPatterns = new Pattern[groups.size()];

        for (int i = 0; i < groups.size(); i++) {
            RegexMappingGroup group = groups.get(i);
            String regex = group.getRegex();

            try {
                if (!LangUtils.isEmpty(regex)) {
                    mPatterns[i] = Pattern.compile(regex);
                }
            } catch (PatternSyntaxException e) {
                // A malformed regex stops the form from loading, with the syntax error attached as
                // the cause.
                throw new FormLoadException(String.format("Invalid regex in mapping item in question '%s'", question.getLabel()), e);
            }

            for (RegexMappingItem item : group.getMappings()) {
                if (LangUtils.isEmpty(item.getQuestionId())) {
                    throw new FormLoadException(String.format("Invalid questionId in regex mapping in question '%s'", question.getLabel()));
                }

                // Static items carry their own value and need no group number. Every other item
                // must name one, because extractAnswers reads that group from the match.
                if (QuestionWrapper.isStaticMappingItem(item)) {
                    mStaticMappingItems.add(item);
                } else if (item.getGroupNumber() == null) {
                    throw new FormLoadException(String.format("Invalid group number in regex mapping in question '%s'", question.getLabel()));
                }

                // This runs after the base constructor, so in repeat-section mode the target ids
                // are checked against the repeat section rather than being looked up and marked as
                // controlled.
                onReferenceQuestion(item.getQuestionId());
            }
        }
    }

    @Override
    protected Map<String, String> extractAnswers() {
        Map<String, String> res = new HashMap<>();
        // Static values go in first, so a regex item for the same question id overwrites them.
        for (MappingItem item : mStaticMappingItems) {
            res.put(item.getQuestionId(), item.getValue());
        }

        String questionAnswer = readQuestionAnswer();

        List<RegexMappingGroup> groups = mMapping.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            // With an empty answer, only the static values are returned.
            if (mPatterns[i] == null || LangUtils.isEmpty(questionAnswer)) {
                continue;
            }

            Matcher matcher = mPatterns[i].matcher(questionAnswer);
            // find looks for the first match anywhere in the answer, not a whole-string match.
            // Example: the pattern (\d+)-(\w+) on "ref 12-ab" gives group 1 "12" and group 2 "ab".
            if (matcher.find()) {
                for (RegexMappingItem mapping : groups.get(i).getMappings()) {
                    if (QuestionWrapper.isStaticMappingItem(mapping)) {
                        continue;
                    }
                    // A group that did not take part in the match yields null. When several items
                    // target the same id, the later group wins.
                    res.put(mapping.getQuestionId(), matcher.group(mapping.getGroupNumber()));
                }
            }
        }

        return res;
    }
}
