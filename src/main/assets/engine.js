// The story engine. RhinoJSBridge loads this script and calls its functions; values that are
// not plain strings, numbers or booleans cross as JSON strings.
//
// A waypoint is a list of entries. Each entry has a "type" and, as it needs them, a "value",
// a "style" (the character), a "delay" in seconds before it shows (counted from the entry
// before it), a "waypoint" (where a text input or a jump goes on) and a "name" (of a variable
// that a "set" entry gives its value, or of a checkpoint). Playing a waypoint appends one node
// per entry to the player's sequence, each with the time it becomes available.

var NODE_TYPES = {
    text: 2, choice: 3, delay: 4, music_start: 5, music_end: 6, sound: 7, text_input: 8,
    game_over: 11, interface: 15, endinterface: 16, hulkout: 17, hulkin: 18, placement: 19,
    chapter_end: 20, gamebook_end: 22
};
var FAST_DIVISOR = 10;

var waypoints = {};
var categories = [];
var language = "en";
var started = false;

var sequence = [];
var history = [];
var game = newGameData();

function newGameData() {
    return {story: {}, settings: {}, purchased: [], checkpoints: [], gameOver: false, speed: "normal"};
}

function copy(value) {
    return JSON.parse(JSON.stringify(value));
}

function setWaypoints(json) {
    waypoints = JSON.parse(json);
    return true;
}

function loadCategoriesDef(json, lang) {
    categories = JSON.parse(json);
    language = lang;
    return true;
}

function startEngine(json, lang) {
    loadCategoriesDef(json, lang);
    started = true;
    return true;
}

function isStarted() {
    return started;
}

function setLanguage(lang) {
    language = lang;
    return true;
}

function categoriesJSON() {
    return JSON.stringify(categories);
}

function findCategory(identifier) {
    for (var i = 0; i < categories.length; i++) {
        if (categories[i].identifier === identifier) {
            return categories[i];
        }
    }
    return null;
}

function node(type, value, entry, waypoint, time) {
    return {
        type: type, availableTime: time, processedValue: value === undefined ? "" : String(value),
        style: entry.style || "", waypoint: entry.waypoint || waypoint, relatedWaypoint: waypoint,
        rewindKey: waypoint, inputValue: "", js: ""
    };
}

function lastTime() {
    return sequence.length > 0 ? sequence[sequence.length - 1].availableTime : 0;
}

// Plays the waypoint's entries from the later of now and the last node's time. A choice or a
// text input ends the run: the story waits there for the player.
function play(name, now) {
    var entries = waypoints[name];
    if (!entries) {
        return false;
    }
    history.push({waypoint: name, index: sequence.length, story: copy(game.story),
        checkpoints: game.checkpoints.length, gameOver: game.gameOver});
    var time = Math.max(now, lastTime());
    for (var i = 0; i < entries.length; i++) {
        var entry = entries[i];
        var delay = Number(entry.delay || 0) * 1000;
        if (game.speed === "fast") {
            delay = delay / FAST_DIVISOR;
        }
        if (entry.type === "set") {
            game.story[entry.name] = JSON.parse(entry.value);
            continue;
        }
        if (entry.type === "checkpoint") {
            game.checkpoints.push({node: name, title: entry.value});
            continue;
        }
        if (entry.type === "jump") {
            return play(entry.waypoint, time);
        }
        var type = NODE_TYPES[entry.type];
        if (type === NODE_TYPES.delay) {
            sequence.push(node(type, entry.value, entry, name, time));
            time += delay;
            continue;
        }
        time += delay;
        sequence.push(node(type, entry.value, entry, name, time));
        if (type === NODE_TYPES.choice || type === NODE_TYPES.text_input) {
            break;
        }
    }
    return true;
}

// The last choice, when it offers the waypoint, keeps the text of the option taken.
function answerChoice(name) {
    var last = sequence[sequence.length - 1];
    if (!last || last.type !== NODE_TYPES.choice || last.inputValue) {
        return;
    }
    var category = findCategory(last.processedValue);
    var options = category ? category.array : [];
    for (var i = 0; i < options.length; i++) {
        if (options[i].waypoint === name) {
            last.inputValue = options[i].text;
        }
    }
}

function triggerWaypoint(name, now) {
    if (game.gameOver) {
        return false;
    }
    return triggerWaypointForce(name, now);
}

function triggerWaypointForce(name, now) {
    if (!waypoints[name]) {
        return false;
    }
    answerChoice(name);
    return play(name, now);
}

function setTextInput(text, waypoint, now) {
    var last = sequence[sequence.length - 1];
    if (last && last.type === NODE_TYPES.text_input) {
        last.inputValue = text;
    }
    game.story.text_input = text;
    return play(waypoint, now);
}

function getSequence(from) {
    return JSON.stringify(sequence.slice(from));
}

function getSimpleSequence() {
    var lines = [];
    for (var i = 0; i < sequence.length; i++) {
        lines.push(sequence[i].type + " " + sequence[i].style + ": " + sequence[i].processedValue);
    }
    return lines.join("\n");
}

// The last delay's wait ends now: the nodes after it move up to the delay's own time, or to now
// when that has passed.
function collapseLastDelay(now) {
    for (var i = sequence.length - 2; i >= 0; i--) {
        if (sequence[i].type === NODE_TYPES.delay) {
            var shift = sequence[i + 1].availableTime - Math.max(now, sequence[i].availableTime);
            if (shift <= 0) {
                return false;
            }
            for (var j = i + 1; j < sequence.length; j++) {
                sequence[j].availableTime -= shift;
            }
            return true;
        }
    }
    return false;
}

function getPlayerData() {
    return JSON.stringify({sequence: sequence, history: history});
}

function setPlayerData(json) {
    var data = JSON.parse(json);
    sequence = data.sequence || [];
    history = data.history || [];
    return true;
}

function getGameData() {
    return JSON.stringify(game);
}

function setGameData(json) {
    game = newGameData();
    var data = JSON.parse(json);
    for (var key in data) {
        game[key] = data[key];
    }
    return true;
}

function getGameOverState() {
    return game.gameOver;
}

function setGameOverState(over) {
    game.gameOver = over;
}

function getGameSpeed() {
    return game.speed;
}

function setGameSpeed(speed) {
    game.speed = String(speed).toLowerCase();
    return true;
}

function getChapters() {
    var names = [];
    for (var i = 0; i < game.checkpoints.length; i++) {
        names.push(game.checkpoints[i].node);
    }
    return JSON.stringify(names);
}

function getCheckpoints() {
    return JSON.stringify(game.checkpoints);
}

function getVariable(name) {
    return JSON.stringify(game.story[name] === undefined ? null : game.story[name]);
}

function setSettingValue(value, name) {
    game.settings[name] = value;
    return true;
}

function setPurchasedKey(key) {
    game.purchased.push(key);
    return true;
}

// Puts the story back to where history entry i began: the nodes, the variables, the
// checkpoints and the game over state that were there then.
function restore(i) {
    var entry = history[i];
    sequence = sequence.slice(0, entry.index);
    game.story = entry.story;
    game.checkpoints = game.checkpoints.slice(0, entry.checkpoints);
    game.gameOver = entry.gameOver;
    history = history.slice(0, i);
    return entry;
}

function lastHistoryOf(name) {
    for (var i = history.length - 1; i >= 0; i--) {
        if (history[i].waypoint === name) {
            return i;
        }
    }
    return -1;
}

function rewindToWaypoint(name, now) {
    var i = lastHistoryOf(name);
    if (i < 0) {
        return false;
    }
    restore(i);
    return play(name, now);
}

function rewindToChapter(name, now) {
    return rewindToWaypoint(name, now);
}

// Back to the last choice of that category, unanswered again.
function rewindToChoice(identifier) {
    for (var n = sequence.length - 1; n >= 0; n--) {
        if (sequence[n].type === NODE_TYPES.choice && sequence[n].processedValue === identifier) {
            for (var i = 0; i < history.length; i++) {
                if (history[i].index > n) {
                    restore(i);
                    break;
                }
            }
            sequence = sequence.slice(0, n + 1);
            sequence[n].inputValue = "";
            return true;
        }
    }
    return false;
}

function rewindToBeginning() {
    var speed = game.speed;
    sequence = [];
    history = [];
    game = newGameData();
    game.speed = speed;
    return true;
}
