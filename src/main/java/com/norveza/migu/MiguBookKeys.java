package com.norveza.migu;

//与咪咕图书阅读有关的参数。
public class MiguBookKeys {

	//用于传递章节的文本。String
	public static final String KEY_CONTENT = "content";
	//用于传递小说的名字。String
	public static final String KEY_NAME = "name";
	//用于传递章节的索引。int
	public static final String KEY_CHAPTER_SORT = "chapterSort";
	//用于传递上一章的id，由咪咕后台生成。String
	public static final String KEY_PRE_CHAPTER_ID = "preChapterId";
	//用于传递下一章的id，由咪咕后台生成。String
	public static final String KEY_NEXT_CHAPTER_ID = "nextChapterId";
	//用于传递上一章的地址。String
	public static final String KEY_PRE_CHAPTER_URL = "preChapterUrl";
	//用于传递下一章的地址。String
	public static final String KEY_NEXT_CHAPTER_URL = "nextChapterUrl";
	//数据页的格式描述。0，1.
	public static final String KEY_PAGE_TYPE = "pageType";
	//市场价格。String
	public static final String KEY_MARKET_PRICE = "marketPrice";
	//消费价格。String
	public static final String KEY_CONSUME_PRICE = "consumePrice";
	//用户的vip描述。String
	public static final String KEY_IS_MEMBER = "isMember";
	//小说的属性。int
	public static final String KEY_BOOK_ATTRIBUTE = "bookAttribute";
	//表示点击订购之后的订单关系。0or1
	public static final String KEY_ORDER_RELATION_SHIP = "orderRelationShip";
	//传递的ChapterBean。
	public static final String KEY_CHAPTER_BEAN = "chapterBean";
	// 保存在本地缓存书籍对象
	public static final String KEY_MIGU_CHAPTER_BEAN = "miguchapterBean";
	//传递的BookCatalogBean。
	public static final String KEY_BOOK_CATALOG_BEAN = "bookcatalogbean";
	//传递的获取订单微服务的订单结果
	public static final String KEY_MIGU_ORDER_MESSAGE = "migu_ordermessage";
	//传递的咪咕书籍详情
	public static final String KEY_MIGU_BOOK_DETAIL = "migu_book_detail";
}
