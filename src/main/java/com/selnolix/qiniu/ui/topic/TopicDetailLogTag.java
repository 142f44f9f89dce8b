package com.selnolix.qiniu.ui.topic;

/**
 * The name the topic detail page is logged and counted under.
 */
class TopicDetailLogTag {
}
