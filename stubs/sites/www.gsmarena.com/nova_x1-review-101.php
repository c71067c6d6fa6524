<!DOCTYPE html>
<html><head><title>Nova X1 review: a week later</title><script>track();</script></head><body>
<h1>Nova X1 review: a week later</h1>
<div id="review-body"><p>After a week the Nova X1 still impresses.</p><img src="http://www.gsmarena.com/imgroot/sample.png"/><script>ad();</script></div>
</body></html>
