/*
 * Gathers the home screen data: featured contents, content modules, an optional moderator message,
 * a module total and a comment setting.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class HomeDataBean {
    var featuredContents: ArrayList<Content>? = null
    var contentModules: ArrayList<ContentModulesBean>? = null
    var moderatorMessage: ModeratorMessageBean? = null
     /**
      * This count is kept apart from contentModules, so it can differ from the list's size, for
      * instance when only some modules are loaded.
      */
     var totalContentModulesCount:Int = 0
     var isPrivateCommentsAllowed:Boolean = false
}
