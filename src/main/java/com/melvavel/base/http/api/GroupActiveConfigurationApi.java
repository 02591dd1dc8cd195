/*
 * Asks for the group activity configuration with a request that carries no fields. Result, with
 * ActionsDTO and LevelsDTO nested in it, holds the configuration as read-only values. No code here
 * sets a field, so a getter returns null or 0 for anything left unfilled.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** The group activity levels and the points each action earns. */
public class GroupActiveConfigurationApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/api/group/active/config";
    }

    public static class Result {
        private List<ActionsDTO> actions;
        private int dailyLimit;
        private List<LevelsDTO> levels;

        public List<ActionsDTO> getActions() {
            return actions;
        }

        /** The most points a day can earn. */
        public int getDailyLimit() {
            return dailyLimit;
        }

        /** Highest threshold first. */
        public List<LevelsDTO> getLevels() {
            return levels;
        }

        /**
         * One rewarded action: its type and the points (integral) that one such action adds, which
         * count towards getDailyLimit.
         */
        public static class ActionsDTO {
            private String actionType;
            private int integral;

            /** "sendMessage" or "firstReadMessageOfDay". */
            public String getActionType() {
                return actionType;
            }

            public int getIntegral() {
                return integral;
            }
        }

        public static class LevelsDTO {
            private String categoryName;
            private String levelName;
            /**
             * A long here, while an action's integral is an int. Because the levels come highest
             * threshold first, the level that holds is the first one whose integral the points
             * reach; with thresholds 1000, 500 and 0, a total of 620 points gives the second
             * level.
             */
            private long integral;

            public String getCategoryName() {
                return categoryName;
            }

            public String getLevelName() {
                return levelName;
            }

            /** The points from which the level holds. */
            public long getIntegral() {
                return integral;
            }
        }
    }
}
