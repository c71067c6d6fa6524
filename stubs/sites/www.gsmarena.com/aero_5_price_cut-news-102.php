<!DOCTYPE html>
<html><head><title>Aero 5 gets a price cut</title><script>track();</script></head><body>
<h1>Aero 5 gets a price cut</h1>
<div id="review-body"><p>The Aero 5 is now cheaper in every store.</p></div>
</body></html>
