-- Plain stand-in for the platform's script bundle (the real bundle is downloaded content and is
-- not in this repo). Core compiles this file as the chunk "main" and calls main(event, ...).

local event, arg1, arg2 = ...

local function json(v)
    local t = type(v)
    if t == 'string' then
        return '"' .. v:gsub('[%c"\\]', function(c) return string.format('\\u%04x', c:byte()) end) .. '"'
    elseif t == 'number' or t == 'boolean' then
        return tostring(v)
    elseif t == 'table' then
        local out = {}
        if v.n or #v > 0 then
            for i = 1, v.n or #v do out[i] = json(v[i]) end
            return '[' .. table.concat(out, ',') .. ']'
        end
        for k, x in pairs(v) do out[#out + 1] = json(tostring(k)) .. ':' .. json(x) end
        return '{' .. table.concat(out, ',') .. '}'
    end
    return 'null'
end

-- the channel's login answer is Base64 of a JSON object holding uid and session
local function unbase64(s)
    local b64 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/'
    local bits = s:gsub('[^%w+/]', ''):gsub('.', function(c)
        local n, r = b64:find(c, 1, true) - 1, ''
        for i = 5, 0, -1 do r = r .. math.floor(n / 2 ^ i) % 2 end
        return r
    end)
    return (bits:sub(1, #bits - #bits % 8):gsub(('%d'):rep(8), function(byte)
        return string.char(tonumber(byte, 2))
    end))
end

-- answers a BugoApi.call; as a Lua callback it gets the callback id as its receiver
local function answer(id, ...)
    Game.commonCallback(id, json(table.pack(...)))
end

if event == 'init' then
    Game.sendEvent(10, arg1)
elseif event == '_rate' then
    Common.rate(app_id)
elseif event == 'sdk_login' or event == 'manual_login' then
    Account.channelLoginAsync(function(_, code, msg, data)
        if code == 0 then
            local uid = unbase64(data or ''):match('"uid"%s*:%s*"?([^",}]*)')
            Game.loginSuccess(json({ id = uid, name = uid }))
        else
            Game.loginFail(code, msg)
        end
    end, nil, 0)
elseif event == 'auth' then
    Account.channelLoginAsync(function(_, code, msg, data) Game.authComplete(data) end, nil, arg1)
else
    -- "Module.name" calls a bound module function with the argument, arg2 is the callback id
    local module, name = event:match('^(%a%w*)%.([%w_]+)$')
    local fn = module and type(_G[module]) == 'table' and _G[module][name]
    if fn and name:match('Async$') then
        local started = table.pack(fn(answer, arg2, arg1))
        if started[1] ~= 0 then answer(arg2, table.unpack(started, 1, started.n)) end
    elseif fn then
        answer(arg2, fn(arg1))
    end
end
