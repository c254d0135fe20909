package com.a.a.notification;

/**
 * A change made on the device that the server still has to get, kept by {@link ActionSender}
 * until it is done there. The parameters depend on the type:
 * <ul>
 * <li>SET_FLAG_BULK: folder, "true"/"false", flag name, uids...</li>
 * <li>MOVE_OR_COPY_BULK: source folder, destination folder, isCopy, hasUidMap, then the uids, or
 * with a uid map the old uids followed by the new (local) uids in the destination</li>
 * <li>APPEND: folder, uid of the local message to upload</li>
 * <li>EMPTY_TRASH: none</li>
 * <li>EXPUNGE: folder</li>
 * </ul>
 */
public final class ActionRequest {

    public enum ActionType {
        SET_FLAG_BULK,
        MOVE_OR_COPY_BULK,
        APPEND,
        EMPTY_TRASH,
        EXPUNGE
    }

    private ActionType action;
    private String[] params = new String[0];

    public ActionType getAction() {
        return action;
    }

    public ActionRequest setAction(ActionType action) {
        this.action = action;
        return this;
    }

    public String[] getParams() {
        return params;
    }

    public ActionRequest setParams(String[] params) {
        this.params = params;
        return this;
    }

    @Override
    public String toString() {
        return action + " " + java.util.Arrays.toString(params);
    }
}
