"""Reward center routes of the platform server stand-in: a game's ads-network app id, the free-coin
events and each user's actions on them, kept in memory. An action insert gives a retcode and the user
joins the event (reward_status "1"); an action update claims it (reward_status "2", given once); a video
update records the watched time (ms). A game without an app id has no ads network and no events."""
import hashlib
import itertools
import json
import threading

# the free-coin events (event_type "1" video, "3" install an app: next_url_1 store link, next_url_2 package)
EVENTS = [
    {"idx": "11", "event_type": "1", "event_type_name": "Watch and earn", "name": "Game trailer",
     "detail": "Watch the trailer", "long_desc": "Watch the trailer for 15 seconds", "reward_display": "20 coins",
     "next_url_1": "file:///sdcard/reward/trailer.mp4", "next_url_2": "", "minimum_action_sec": "15"},
    {"idx": "21", "event_type": "3", "event_type_name": "Install and play", "name": "Puzzle Land",
     "detail": "Install Puzzle Land and open it", "long_desc": "Install <b>Puzzle Land</b> and open it",
     "reward_display": "50 coins", "next_url_1": "market://details?id=com.example.puzzleland",
     "next_url_2": "com.example.puzzleland", "minimum_action_sec": "0"},
    {"idx": "22", "event_type": "3", "event_type_name": "Install and play", "name": "Farm Story",
     "detail": "Install Farm Story and open it", "long_desc": "Install <b>Farm Story</b> and open it",
     "reward_display": "30 coins", "next_url_1": "market://details?id=com.example.farmstory",
     "next_url_2": "com.example.farmstory", "minimum_action_sec": "0"},
    {"idx": "23", "event_type": "3", "event_type_name": "Install and shop", "name": "Shop Town",
     "detail": "Install Shop Town and open it", "long_desc": "Install <b>Shop Town</b> and open it",
     "reward_display": "10 coins", "next_url_1": "market://details?id=com.example.shoptown",
     "next_url_2": "com.example.shoptown", "minimum_action_sec": "0"},
]
for event in EVENTS:
    event.update(thumbnail_img="", interval_cnt="1", display_flag="1", allowappexists="1", reward_display_type="1")

STATUS = {}   # (uid, event idx) -> reward_status
ACTIONS = {}  # retcode -> {"uid", "idx", "watched"}
RETCODES = itertools.count(1)
LOCK = threading.Lock()


def answer(ok, data=None, remark=""):
    reply = {"response": {"result": "true" if ok else "false", "remark": remark}}
    if data is not None:
        reply["data"] = data
    return json.dumps(reply)


def user_event(uid, event):
    return dict(event, reward_status=STATUS.get((uid, event["idx"]), "0"))


def find_event(idx):
    return next((e for e in EVENTS if e["idx"] == idx), None)


def get_app_id_ads_network(query, body):
    game = query.get("appid", "")
    if not game:
        return answer(False, remark="No ads network for this game")
    app_id = "ads-" + hashlib.md5(game.encode()).hexdigest()[:12]
    return answer(True, {"app_id": app_id, "app_signature": hashlib.md5(app_id.encode()).hexdigest()})


def get_even_free_coin(query, body):
    """The game's events for the user, ones whose reward is still to get first."""
    if not query.get("appid"):
        return answer(True, [], "No event for this game")
    with LOCK:
        events = [user_event(query.get("uid", ""), e) for e in EVENTS]
    return answer(True, sorted(events, key=lambda e: e["reward_status"] == "2"))


def get_detail_list(query, body):
    event = find_event(query.get("idx", ""))
    if event is None or event["event_type"] != query.get("event_type"):
        return answer(True, [], "No such event")
    with LOCK:
        return answer(True, [user_event(query.get("uid", ""), event)])


def new_action(query, video):
    uid, event = query.get("uid", ""), find_event(query.get("idx", ""))
    if not uid or event is None or (video and event["event_type"] != "1"):
        return answer(False, remark="No such event")
    with LOCK:
        if STATUS.get((uid, event["idx"])) == "2":
            return answer(True, [{"retcode": "0"}], "Reward already given")
        retcode = str(next(RETCODES))
        ACTIONS[retcode] = {"uid": uid, "idx": event["idx"], "watched": 0}
        STATUS[(uid, event["idx"])] = "1"
    return answer(True, [{"retcode": retcode}])


def user_action(query):
    action = ACTIONS.get(query.get("retcode", ""))
    return action if action is not None and action["uid"] == query.get("uid") else None


def action_update(query, body):
    """Claims the action's reward: given once per event and user."""
    with LOCK:
        action = user_action(query)
        if action is None or STATUS.get((action["uid"], action["idx"])) == "2":
            return answer(False, remark="Nothing to claim")
        STATUS[(action["uid"], action["idx"])] = "2"
    event = find_event(action["idx"])
    return answer(True, [{"retcode": query["retcode"], "idx": event["idx"], "reward_display": event["reward_display"]}])


def action_update_video(query, body):
    with LOCK:
        action = user_action(query)
        if action is None or not query.get("watched", "").isdigit():
            return answer(False, remark="No such video action")
        action["watched"] = max(action["watched"], int(query["watched"]))
    return answer(True, [{"retcode": query["retcode"], "watched": action["watched"]}])


ROUTES = {
    "/RewardCenter/getAppIDAdsNetwork": get_app_id_ads_network,
    "/RewardCenter/getEvenFreeCoin": get_even_free_coin,
    "/RewardCenter/getDetailList": get_detail_list,
    "/RewardCenter/actionInsert": lambda query, body: new_action(query, False),
    "/RewardCenter/actionInsertVideo": lambda query, body: new_action(query, True),
    "/RewardCenter/actionUpdate": action_update,
    "/RewardCenter/actionUpdateVideo": action_update_video,
}
