/*
 * Singleton of endpoint URLs and intent extra keys. Endpoint URLs are joined onto BASE_URL once,
 * when the object initializes, and their private setters stop outside code from reassigning them.
 * Senders and receivers of intents share the extra keys.
 */
package fennozo.sportnews.Customs.Utils

object  Constant {
    val BASE_URL = "http://api.feedhost.example/ENews/"
    var URL_NEWS_LIST = "${BASE_URL}getList/"
        private set
    var URL_CATEGORY_NEWS_LIST = "${BASE_URL}getByCategories/"
        private set
    var URL_FAVORITE_NEWS_LIST = "${BASE_URL}getFavoriteNewsList/"
        private set
    var URL_LIKE_NEWS = "${BASE_URL}likeNews/"
        private set
    var URL_DISLIKE_NEWS = "${BASE_URL}dislikeNews/"
        private set
    var IK_CLICK_POSITION = "position"
    var IK_NEWS_DATA = "newsData"
    val IK_URL = "Url"
    val IK_TITLE = "Title"
    val IK_NEWS_IDS = "newsIds"
    val IK_NEWS_PAGE = "newsPage"
    val URL_KEY="enck"
}
