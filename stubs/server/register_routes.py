"""Register/OTP/forgot-password/PromoteID routes of the platform server stand-in.

The platform's SMS can't be had: what it would send to a phone is kept in SMS and read back by
GET /StandIn/SMS/<mobile> (the phone's inbox)."""
import hashlib
import json
import random
import uuid

import accounts
from auth_routes import answer

ROUTES = {}
SMS = {}
# (uid, refcode) -> [otp, purpose]
OTPS = {}


def send_otp(account, purpose):
    refcode, otp = uuid.uuid4().hex[:6].upper(), "%06d" % random.randint(0, 999999)
    OTPS[(account["uid"], refcode)] = [otp, purpose]
    SMS.setdefault(account["mobile"], []).append("OTP %s (ref. %s)" % (otp, refcode))
    return refcode


def last_segment(query):
    """The value a route takes in its path (/Route/<value>)."""
    return query["_path"].rstrip("/").rsplit("/", 1)[-1]


def username_available(query, body):
    name = last_segment(query)
    if accounts.find_account(name):
        return answer(False, message="Username is not available")
    return answer(True)


def mobile_available(query, body):
    mobile = last_segment(query)
    with accounts.LOCK:
        taken = any(a["mobile"] == mobile for a in accounts.ACCOUNTS.values())
    return answer(False, message="Mobile number is already used") if taken else answer(True)


def activation_register(query, body):
    request = json.loads(body)
    account = accounts.add_account(request["strUsername"], request["strPasswordMD5"], request.get("strEmail", ""),
                                   request.get("strMobileNo", "") if request.get("strChannel") == "2" else "")
    if account is None:
        return answer(False, message="Username is not available")
    account["remark"] = uuid.uuid4().hex
    return answer(True, {"uid": account["uid"], "username": account["username"], "remark": account["remark"]})


def activation_request(query, body):
    request = json.loads(body)
    account = accounts.find_uid(request.get("strUID"))
    if account is None or account.get("remark") != request.get("strRemark") or account["mobile"] != request.get("strMobileNo"):
        return answer(False, message="Invalid activation request")
    return answer(True, {"uid": account["uid"], "refcode": send_otp(account, "activate")})


def take_otp(request, purpose):
    """The account when uid, reference code and OTP match an OTP sent for the purpose (used up), else None."""
    key = (request.get("strUID"), request.get("strRefCode"))
    if OTPS.get(key) != [request.get("strOTP"), purpose]:
        return None
    del OTPS[key]
    return accounts.find_uid(key[0])


def otp_active(query, body):
    account = take_otp(json.loads(body), "activate")
    if account is None:
        return answer(False, message="Invalid OTP")
    account["activated"] = True
    return answer(True, message="Activated")


def forgot_request(query, body):
    request = json.loads(body)
    account = accounts.find_account(request.get("strUsername", ""))
    if account is None or not account["mobile"] or account["mobile"] != request.get("strMobileNo"):
        return answer(False, message="Username and mobile number do not match")
    refcode = send_otp(account, "reset")
    return answer(True, {"username": account["username"], "mobileno": account["mobile"], "refcode": refcode,
                         "uid": account["uid"], "idx": refcode})


def forgot_reset(query, body):
    account = take_otp(json.loads(body), "reset")
    if account is None:
        return answer(False, message="Invalid OTP")
    password = uuid.uuid4().hex[:8]
    account["password"] = hashlib.md5(password.encode()).hexdigest()
    SMS[account["mobile"]].append("New password " + password)
    return answer(True, message="Password reset")


def forgot_email(query, body):
    request = json.loads(body)
    account = accounts.find_account(request.get("strUsername", ""))
    if account is None or account["email"].lower() != request.get("strEmail", "").lower():
        return answer(False, message="Username and email do not match")
    return answer(True)


def user_country(query, body):
    """Local addresses have no country: the stand-in answers Thailand's code for them."""
    return json.dumps({"ISO_2_Letter": "TH" if accounts.request.client_ip.startswith("127.") else "Other"})


def sms(query, body):
    return json.dumps(SMS.get(last_segment(query), []))


def guest_and_id(request, id_field):
    """The guest (strGuest_uid) and the platform ID (id_field) of a PromoteID request, the ID's password checked."""
    guest, account = accounts.find_uid(request.get("strGuest_uid")), accounts.find_account(request.get(id_field, ""))
    if account is None or account["password"] != request.get("strPasswordMD5"):
        return guest, None
    return guest, account


def check_before_binding(query, body):
    guest, account = guest_and_id(json.loads(body), "strUsername")
    if guest is None or account is None:
        return answer(False, message="Incorrect username or password")
    return answer(True, {"isValid": "false" if account.get("guest") else "true", "uid": account["uid"]})


def bind(guest, account):
    guest["promote_id"], account["guest"], account["promote_id"] = account["username"], guest["username"], account["username"]
    return answer(True, {"code": accounts.issue_code(account["username"])})


def binding_id(query, body):
    guest, account = guest_and_id(json.loads(body), "strMerger_username")
    if guest is None or account is None or account.get("guest"):
        return answer(False, message="Cannot bind this ID")
    return bind(guest, account)


def register_promote_id(query, body):
    request = json.loads(body)
    guest = accounts.find_uid(request.get("strGuest_uid"))
    if guest is None:
        return answer(False, message="Guest not found")
    account = accounts.add_account(request["strUsername"], request["strPasswordMD5"], request.get("strEmail", ""))
    if account is None:
        return answer(False, message="Username is not available")
    return bind(guest, account)


ROUTES["/Register/api_register_authentication_Available/"] = username_available
ROUTES["/Register/api_register_authentication_Mobile_Available/"] = mobile_available
ROUTES["/Register/Mobile_Activation_Register"] = activation_register
ROUTES["/Register/Mobile_Activation_Request"] = activation_request
ROUTES["/Register/OTP_Active"] = otp_active
ROUTES["/Register/Forgot_Password_Request"] = forgot_request
ROUTES["/Register/Forgot_Password_Request_Checking"] = forgot_request
ROUTES["/Register/Forgot_Password_Reset"] = forgot_reset
ROUTES["/Register/Forgot_Password_Email"] = forgot_email
ROUTES["/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry"] = user_country
ROUTES["/PromoteID/doPostCheckValidBeforeBinding"] = check_before_binding
ROUTES["/PromoteID/doPostBindingID"] = binding_id
ROUTES["/PromoteID/doPostRegisterPromoteID"] = register_promote_id
ROUTES["/StandIn/SMS/"] = sms
