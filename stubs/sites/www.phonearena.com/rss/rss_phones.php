<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/"><channel>
<title>Phone Spec</title>
<lastBuildDate>Mon, 14 Dec 2026 12:30:00 +0000</lastBuildDate>
<item><title>Nova X1</title><link>http://www.phonearena.com/phones/Nova-X1_id201</link><guid>http://www.phonearena.com/phones/Nova-X1_id201</guid><pubDate>Mon, 14 Dec 2026 11:30:00 +0000</pubDate><category>Mobile</category><description><![CDATA[Specifications of the Nova X1.]]></description><media:thumbnail url="http://www.gsmarena.com/imgroot/sample.png"/></item>
<item><title>Orbit 3</title><link>http://www.phonearena.com/phones/Orbit-3_id202</link><guid>http://www.phonearena.com/phones/Orbit-3_id202</guid><pubDate>Sun, 13 Dec 2026 10:30:00 +0000</pubDate><category>Mobile</category><description><![CDATA[Specifications of the Orbit 3.]]></description></item>
</channel></rss>
