"""Shared account store of the platform server stand-in (register routes add, auth routes sign in)."""
import threading
import uuid

# username with its type suffix ("name@sso", "device@gt") -> account dict
ACCOUNTS = {}
# one-time sign-in codes (Facebook gateway, PromoteID binding) -> username
CODES = {}
LOCK = threading.RLock()
# per-request values the server sets (client_ip)
request = threading.local()


def full_name(username):
    """Platform user names carry their type; a plain name is a platform ID ("@sso")."""
    return username if "@" in username else username + "@sso"


def find_account(username):
    with LOCK:
        return ACCOUNTS.get(full_name(username).lower())


def find_uid(uid):
    with LOCK:
        return next((a for a in ACCOUNTS.values() if a["uid"] == uid), None)


def add_account(username, password_md5, email="", mobile=""):
    """Adds the account and returns it, or None when the name is taken."""
    name = full_name(username)
    with LOCK:
        if name.lower() in ACCOUNTS:
            return None
        account = {"uid": str(100000 + len(ACCOUNTS) + 1), "username": name, "password": password_md5,
                   "email": email, "mobile": mobile, "token": uuid.uuid4().hex}
        ACCOUNTS[name.lower()] = account
        return account


def issue_code(username):
    """A one-time code that signs the account in (authenWithCode)."""
    code = uuid.uuid4().hex
    with LOCK:
        CODES[code] = full_name(username)
    return code


def take_code(code):
    """The account a code was issued for (the code is used up), or None."""
    with LOCK:
        name = CODES.pop(code, None)
    return find_account(name) if name else None
