<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/"><channel>
<title>Review</title>
<lastBuildDate>Mon, 14 Dec 2026 12:20:00 +0000</lastBuildDate>
<item><title>Orbit 2 review</title><link>http://www.phonearena.com/reviews/Orbit-2-Review_id101</link><guid>http://www.phonearena.com/reviews/Orbit-2-Review_id101</guid><pubDate>Mon, 14 Dec 2026 11:20:00 +0000</pubDate><category>Mobile</category><description><![CDATA[A solid mid-ranger.]]></description></item>
<item><title>Aero 5 review</title><link>http://www.phonearena.com/reviews/Aero-5-Review_id102</link><guid>http://www.phonearena.com/reviews/Aero-5-Review_id102</guid><pubDate>Sun, 13 Dec 2026 10:20:00 +0000</pubDate><category>Mobile</category><description><![CDATA[Fast and light.]]></description><media:thumbnail url="http://www.gsmarena.com/imgroot/sample.png"/></item>
</channel></rss>
