package fennozo.sportnews.Fragments

private const val ARG_PARAM1 = "Title"
private const val ARG_PARAM2 = "NEWS_LIST_URL"
