package com.raldato.plan;

/**
 * Compile-time String constants are inlined into callers, so changing a value means recompiling
 * every class that uses it.
 */
public final class Manifest {

    /**
     * The permissions subclass
     */
    public final static class permission {
        public static final String C2D_MESSAGE="com.raldato.plan.permission.C2D_MESSAGE";
        /**
         * This name sits under com.raldato.plan.push, unlike the others, so it can't be built from
         * a shared prefix.
         */
        public static final String MESSAGE="com.raldato.plan.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.raldato.plan.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.raldato.plan.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.raldato.plan.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.raldato.plan.permission.PUSH_WRITE_PROVIDER";
    }
}
