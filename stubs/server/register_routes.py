"""Register/OTP/forgot-password/PromoteID routes of the platform server stand-in."""
ROUTES = {}
