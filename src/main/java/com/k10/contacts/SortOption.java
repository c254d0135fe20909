/*
 * Lists message-list sort choices. SORT_CRITERIA stands for "whatever the current SortType is",
 * and resolve maps it to the matching concrete constant. Every other constant resolves to itself.
 */
package com.k10.contacts;

import com.mail.core.util.SortType;

public enum SortOption {
    DISABLED,
    SORT_CRITERIA,
    DATE,
    ARRIVAL,
    SUBJECT,
    SENDER,
    UNREAD,
    FLAGGED,
    ATTACHMENT;

    /**
     * For example, SORT_CRITERIA.resolve(SORT_SUBJECT) gives SUBJECT, and DATE.resolve(anything)
     * gives DATE. A SortType without a case here leaves SORT_CRITERIA as the result. A null
     * argument only matters when this is SORT_CRITERIA, because only then does the switch run.
     */
    public final SortOption resolve(SortType sortCriteria) {
        SortOption sortOption = this;
        
        if (this == SORT_CRITERIA) {
            switch (sortCriteria) {
                case SORT_DATE:
                    sortOption = SortOption.DATE;
                    break;
                    
                case SORT_ARRIVAL:
                    sortOption = SortOption.ARRIVAL;
                    break;
                    
                case SORT_SUBJECT:
                    sortOption = SortOption.SUBJECT;
                    break;
                    
                case SORT_SENDER:
                    sortOption = SortOption.SENDER;
                    break;
                    
                case SORT_UNREAD:
                    sortOption = SortOption.UNREAD;
                    break;
                    
                case SORT_FLAGGED:
                    sortOption = SortOption.FLAGGED;
                    break;
                    
                case SORT_ATTACHMENT:
                    sortOption = SortOption.ATTACHMENT;
                    break;
            }
        }
        
        return sortOption;
    }
}
