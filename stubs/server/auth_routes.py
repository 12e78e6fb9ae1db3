"""Sign-in routes of the platform server stand-in (platform tools, login, guest, code login)."""
import json
import time

import accounts

ROUTES = {}


def get_unix_time(query, body):
    return json.dumps({"UNIXTime": str(int(time.time()))})


def get_user_ip(query, body):
    return json.dumps({"IP": accounts.request.client_ip})


ROUTES["/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow"] = get_unix_time
ROUTES["/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserIP"] = get_user_ip
