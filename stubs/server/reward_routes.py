"""Reward center routes of the platform server stand-in."""
ROUTES = {}
