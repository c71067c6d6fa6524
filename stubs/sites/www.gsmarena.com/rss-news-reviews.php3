<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/"><channel>
<title>News</title>
<lastBuildDate>Mon, 14 Dec 2026 12:00:00 +0000</lastBuildDate>
<item><title>Nova X1 review: a week later</title><link>http://www.gsmarena.com/nova_x1-review-101.php</link><guid>http://www.gsmarena.com/nova_x1-review-101.php</guid><pubDate>Mon, 14 Dec 2026 11:00:00 +0000</pubDate><category>Mobile</category><description><![CDATA[<p>Our long-term verdict.</p>]]></description><media:thumbnail url="http://www.gsmarena.com/imgroot/sample.png"/></item>
<item><title>Aero 5 gets a price cut</title><link>http://www.gsmarena.com/aero_5_price_cut-news-102.php</link><guid>http://www.gsmarena.com/aero_5_price_cut-news-102.php</guid><pubDate>Sun, 13 Dec 2026 10:00:00 +0000</pubDate><category>Mobile</category><description><![CDATA[<img src="http://www.gsmarena.com/imgroot/sample.png"/><p>The Aero 5 now costs less.</p>]]></description></item>
<item><title>Weekly poll results</title><link>http://www.gsmarena.com/weekly_poll-news-103.php</link><guid>http://www.gsmarena.com/weekly_poll-news-103.php</guid><pubDate>Sat, 12 Dec 2026 09:00:00 +0000</pubDate><category>Mobile</category><description><![CDATA[Readers picked their phone of the year.]]></description></item>
</channel></rss>
