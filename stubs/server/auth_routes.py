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


def answer(ok, data=None, message=""):
    """The platform's answer form; remark carries the message per language."""
    reply = {"response": {"result": "true" if ok else "false", "remark": [{"en": message}]}}
    if data is not None:
        reply["data"] = data
    return json.dumps(reply)


def signed_in(account):
    name, _, kind = account["username"].partition("@")
    linked = {"@" + kind: account["username"]}
    if account.get("promote_id"):
        linked["@sso"] = account["promote_id"]
    return answer(True, {"uid": account["uid"], "username": name, "codeName": name,
                         "avatarURL": "", "accountType": "@" + kind, "profileURL": "",
                         "token": account["token"], "accountMap": linked})


def login(query, body):
    request = json.loads(body or "{}")
    username = request.get("strUsername", "")
    account = accounts.find_account(username)
    if account is None and username.endswith("@gt"):
        # a guest (device) account is made at its first sign-in
        account = accounts.add_account(username, request.get("strPasswordMD5", ""))
    if account is None:
        return answer(False, message="Username not found")
    if account["password"] != request.get("strPasswordMD5"):
        return answer(False, message="Incorrect password")
    return signed_in(account)


def login_with_code(query, body):
    account = accounts.take_code(query.get("code", ""))
    if account is None:
        return answer(False, message="Invalid or used code")
    return signed_in(account)


def check_button(query, body):
    """Whether the guest may still be promoted to a platform ID (not bound yet)."""
    guest = accounts.find_uid(query.get("GuestUID"))
    if guest is None or not guest["username"].endswith("@gt"):
        return answer(False, message="Guest not found")
    return answer(True, {"isShow": "false" if guest.get("promote_id") else "true"})


def facebook_gateway(query, body):
    """Facebook's sign-in can't be had: the Facebook code stands for the Facebook user. Its account is made
    at the first sign-in; the gateway sends the browser on to TheEnd.aspx with a one-time sign-in code."""
    facebook_user = query.get("code", "")
    if not facebook_user:
        return 400, "no code"
    username = facebook_user + "@fb"
    if accounts.find_account(username) is None:
        accounts.add_account(username, None)  # no password sign-in
    return 302, ("https://auth.authsdk.example/Authenticate_V3/TheEnd.aspx?code=%s&FBATcode=%s"
                 % (accounts.issue_code(username), "fb-token-" + facebook_user))


ROUTES["/Authenticate_V3/doPostLogin"] = login
ROUTES["/Authenticate_V3/doGetLoginWithCode"] = login_with_code
ROUTES["/Authenticate_V3/FacebookGateWay.aspx"] = facebook_gateway
ROUTES["/PromoteID/doGetCheckButton"] = check_button
