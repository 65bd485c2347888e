package org.cocos2dx.javascript;

import com.sf.sdk.data.SFRoleData;

/**
 * Gson target of TSFunc.submitGameData: the field names (those of SFRoleData) are the JS keys.
 */
class Role extends SFRoleData {
}
