<!DOCTYPE html>
<html><head><title>Weekly poll results</title><script>track();</script></head><body>
<h1>Weekly poll results</h1>
<div id="review-body"><p>Most readers voted for the Nova X1.</p><img src="http://www.gsmarena.com/imgroot/sample.png"/></div>
</body></html>
